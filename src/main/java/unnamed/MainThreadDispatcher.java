/*
 * Delivers quotes from the repository's monitorList to a Callback on the Android main thread.
 * dispatch builds an instance and calls dispatchResults. That method gives monitorList a Handler
 * bound to the main looper. The obj of each message reaching the Handler is cast to Quote2 and
 * passed to onResult.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

public class MainThreadDispatcher  {
	public final List items;
	public final QuoteMonitorManager repository;

	public MainThreadDispatcher(List items, QuoteMonitorManager repository){
		this.items = items;
		this.repository = repository;
	}

	public static void dispatch(List items, QuoteMonitorManager repository, Callback callback){
		MainThreadDispatcher instance = new MainThreadDispatcher(items, repository);
		instance.dispatchResults(callback);
	}

	public void dispatchResults(final Callback listener) {
		Handler receiver = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				listener.onResult((Quote2)msg.obj);
			}

		};
		repository.monitorList(items, receiver, null);
	}

	public static interface Callback {

		public void onResult(Quote2 quote);
	}
}
