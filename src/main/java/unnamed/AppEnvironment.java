/*
 * Declares what an environment provides: account, language, context, settings, executor and
 * session id.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Executor;

public interface AppEnvironment {

	ChartHost getAccount();


	String getLanguage();


	Context getContext();


	OrderCache getSettings2();


	Executor getExecutor();


	String getSessionId();

}
