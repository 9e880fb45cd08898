package ca.belvalix.myuwindsormobile.android.security;

import android.os.AsyncTask;

/**
 * Authenticators are responsible for authenticating a user and returning the results as a
 * {@link AuthenticationResponse}
 * @param <T>
 */
public abstract class Authenticator<T extends AuthenticationResponse>  {

	protected boolean running = false;
	
	protected AuthenticationTask task;
	
	protected AuthenticationResponseHandler<T> handler;

	/**
	 * Creates a new Authenticator that will notify the given handler via callback for responses
	 * @param handler
	 */
	public Authenticator(AuthenticationResponseHandler<T> handler){
		this.handler = handler;
	}
	
	/**
	 * Executes the authentication. This should be implemented in subclasses.
	 * @param uwinID
	 * @param uwinPass
	 * @param task the task executing the authentication
	 * @return
	 */
	protected abstract T executeAuthentication(String uwinID, String uwinPass, AuthenticationTask task);
	
	/**
	 * Attempts to perform the authentication. If task is already running, a new one <b>will not</b>
	 * be started and this method will return <code>false</code>.
	 * @param uwinID
	 * @param uwinPass
	 * @param handler gets the result in place of the constructor's handler, unless null
	 * @return <code>true</code> if authentication was started, <code>false</code> otherwise.
	 */
	public boolean doAuthentication(String uwinID, String uwinPass, AuthenticationResponseHandler<T> handler){
		//If the task isnt running, its safe to assume that it didnt already start. Start a new one
		if ( ! running){
			synchronized (this) {
				//Double-check the status in the lock. If its not running, start a new one
				if ( ! running){
					running = true;
					if (handler != null)
						this.handler = handler;
					task = new AuthenticationTask();
					task.execute(uwinID,uwinPass);					
					return true;
				}
			}
		}
		return false;
	}

	protected void onProgress(int progress,int step){
		
	}
	
	/**
	 * Notifies the listeners that the authentication was completed.
	 */
	protected void onAuthenticationComplete( T reportResult) {
		running = false;
		handler.onAuthenticationComplete(reportResult);
	}
	
	/**
	 * Returns true if the task is running.
	 * @return
	 */
	public boolean isRunning(){
		return running;
	}
	
	/**
	 * Cancelling is not supported yet.
	 * @return always false
	 */
	public boolean cancel(){
		//TODO: implement
		return false;
	}
	
	/**
	 * A task for asynchronous execution of the authentication.
	 */
	public class AuthenticationTask extends AsyncTask<String, Integer, T> {

		protected AuthenticationTask() {
		}

		@Override
		protected T doInBackground(String... params) {
			String uwinID = params.length > 0 ? params[0] : "";
			String uwinPass = params.length > 1 ? params[1] : "";
			return executeAuthentication(uwinID, uwinPass,this);
		}

		public void progressUpdate(Integer... values){
			publishProgress(values);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			
			onProgress(values[0],values[1]);
		}
		
		@Override
		protected void onCancelled(T result) {
			onAuthenticationComplete(result);
		}
		
		@Override
		protected void onPostExecute(T result) {
			super.onPostExecute(result);
			
			onAuthenticationComplete(result);
		}
	}
	
}
