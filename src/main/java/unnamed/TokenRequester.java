/*
 * Requests the messaging token, which is bound to this installation's id.
 */
package unnamed;

import java.io.IOException;

public final class TokenRequester {
    public final InstallationsApi installations;

    public TokenRequester(InstallationsApi installations) {
        this.installations = installations;
    }

    /**
     * Returns a task that is already finished: its result is "token:" followed by the installation
     * id, or, if reading the id throws IOException, that exception, so a caller never waits on it.
     */
    public PendingTask fetchToken() {
        TaskCompletion completion = new TaskCompletion();
        try {
            completion.setResult("token:" + installations.getId());
        } catch (IOException e) {
            completion.setException(e);
        }
        return completion.task;
    }
}
