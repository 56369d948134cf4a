/*
 * Result callback with three behaviours chosen by kind. Kind 0 wraps another result and posts
 * every answer to the main looper; kind 1 encodes answers with the channel codec and sends them
 * through a ReplyHandler; other kinds store success data on a RestorationState and only log
 * errors. value and target hold different objects for each kind, so every method casts them per
 * branch.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class MethodResultWrapper implements ResultCallback {
	public final int kind;
	public final Object value;
	public final Object target;

	private final void noop() {}
	
	@Override
	public final void finishOnMain() {
		int i = this.kind;
		Object obj = this.value;
		switch (i) {
			case 0:
				final Handler handler = (Handler) this.target;
                final MethodResultWrapper result = (MethodResultWrapper) obj;
                handler.post(new TaggedRunnable(10, result));
				break;
			case 1:
				ReplyHandler replyHandler = (ReplyHandler) obj;
				// Replies with null instead of an encoded envelope.
				replyHandler.reply(null);
				break;
			default:
				break;
		}
	}

	@Override
	public final void sendError(String str, String str2, Object obj) {
		int i = this.kind;
		Object obj2 = this.value;
		Object obj3 = this.target;
		switch (i) {
			case 0:
				((Handler) obj3).post(new ErrorRunnable(this, str, str2, obj, 0));
				break;
			case 1:
				ReplyHandler replyHandler = (ReplyHandler) obj2;
				replyHandler.reply(((MethodChannelImpl) ((IncomingMethodHandler) obj3).channel).codec.encodeErrorEnvelope(str, str2, obj));
				break;
			default:
				// Errors in this kind are only logged; nothing is sent back.
				Log.e("RestorationChannel", "Error " + str + " while sending restoration data to framework: " + str2);
				break;
		}
	}

	/**
	 * The first argument becomes target and the third becomes value, the reverse of the field
	 * order.
	 */
	public MethodResultWrapper(Object obj, int i, Object obj2) {
		this.kind = i;
		this.value = obj2;
		this.target = obj;
	}

	/**
	 * Builds the kind-0 form: a Handler on the main looper as target and the wrapped result as
	 * value, so every answer is posted to the main thread.
	 */
	public MethodResultWrapper(MethodResultWrapper result) {
		this.kind = 0;
		this.target = new Handler(Looper.getMainLooper());
		this.value = result;
	}

	@Override
	public final void success(Object obj) {
		int i = this.kind;
		Object obj2 = this.value;
		Object obj3 = this.target;
		switch (i) {
			case 0:
				((Handler) obj3).post(new DispatchRunnable(this, 19, obj));
				break;
			case 1:
				ReplyHandler replyHandler = (ReplyHandler) obj2;
				replyHandler.reply(((MethodChannelImpl) ((IncomingMethodHandler) obj3).channel).codec.encodeSuccessEnvelope(obj));
				break;
			default:
				((RestorationState) obj3).pendingData = (byte[]) obj2;
				break;
		}
	}

}
