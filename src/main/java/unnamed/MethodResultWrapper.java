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

	@Override
	public final void finishOnMain() {
		switch (kind) {
			case 0:
				final Handler handler = (Handler) this.target;
                final MethodResultWrapper result = (MethodResultWrapper) value;
                handler.post(new TaggedRunnable(10, result));
				break;
			case 1:
				ReplyHandler replyHandler = (ReplyHandler) value;
				// Replies with null instead of an encoded envelope.
				replyHandler.reply(null);
				break;
			default:
				break;
		}
	}

	@Override
	public final void sendError(String errorCode, String errorMessage, Object errorDetails) {
		switch (kind) {
			case 0:
				((Handler) target).post(new ErrorRunnable(this, errorCode, errorMessage, errorDetails, 0));
				break;
			case 1:
				ReplyHandler replyHandler = (ReplyHandler) value;
				replyHandler.reply(((IncomingMethodHandler) target).channel.codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
				break;
			default:
				// Errors in this kind are only logged; nothing is sent back.
				Log.e("RestorationChannel", "Error " + errorCode + " while sending restoration data to framework: " + errorMessage);
				break;
		}
	}

	/**
	 * The first argument becomes target and the third becomes value, the reverse of the field
	 * order.
	 */
	public MethodResultWrapper(Object target, int kind, Object value) {
		this.kind = kind;
		this.value = value;
		this.target = target;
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
	public final void success(Object result) {
		switch (kind) {
			case 0:
				((Handler) target).post(new DispatchRunnable(this, 19, result));
				break;
			case 1:
				ReplyHandler replyHandler = (ReplyHandler) value;
				replyHandler.reply(((IncomingMethodHandler) target).channel.codec.encodeSuccessEnvelope(result));
				break;
			default:
				((RestorationState) target).pendingData = (byte[]) value;
				break;
		}
	}

}
