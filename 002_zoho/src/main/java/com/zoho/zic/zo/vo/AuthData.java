package com.zoho.zic.zo.vo;

/**
 * Class that holds information for authentication purposes
 */
public class AuthData {

	/**
	 * The user name to authenticate with
	 */
	private String userName;
	
	/**
	 * The password to authenticate with
	 */
	private String password = null;
	
	/**
	 * Set to true if credentials are required
	 */
	private boolean isAuthEnabled = false;
	
	/**
	 * Private constructor for use by the Builder pattern of creating this object
	 * @param userName the username
	 * @param password the password
	 */
	private AuthData(String userName, String password) {
		// No null check here: a disabled AuthData with null name and password is a valid result,
		// and CacheNode.setAuth builds exactly that.
		this.userName = userName;
		this.password = password;
	}
	
	/**
	 * Called only by the Builder objects
	 * @param enabled set to true to enable authentication using user name and password
	 * @return the AuthData instance
	 */
	private AuthData setEnabled(boolean enabled) {
		// Returns this so build can chain it directly onto the constructor.
		this.isAuthEnabled = enabled;
		return this;
	}
	
	/**
	 * Gets the user name that is used for authentication
	 * @return the user name
	 */
	public String getUserName() {
		return userName;
	}
	
	/**
	 * Gets the password that is used for authentication
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}
	
	/**
	 * Gets a flag that tells whether user name and password authentication type is enabled.
	 * @return true if user name/password authentication is required. false otherwise
	 */
	public boolean isAuthEnabled() {
		return isAuthEnabled;
	}
	
	/**
	 * Returns a new instance of UserNameBuilder to start creating an instance of AuthData
	 * @return an instance of UserNameBuilder to set the user name for authentication
	 */
	public static UserNameBuilder newBuilder() {
		// Typed as UserNameBuilder, so setUserName is the only first call offered.
		return new AuthDataBuilder();
	}
	
	/**
	 * Interface to set the user name for authentication
	 */
	public interface UserNameBuilder {
		
		/**
		 * Sets the user name for authentication
		 * @param userName the user name. may be null if authentication is not required
		 * @return an instance of PasswordBuilder to set the password for authentication
		 */
		public PasswordBuilder setUserName(String userName);
	}
	
	/**
	 * Interface to set the password for authentication
	 */
	public interface PasswordBuilder {
		/**
		 * Sets the password for authentication
		 * @param password the password. may be null if authentication is not required
		 * @return an instance of StatusBuilder to set whether authentication has to be enabled or not
		 */
		public StatusBuilder setPassword(String password);		
	}
	
	/**
	 * Interface to set authentication status
	 */
	public interface StatusBuilder {
		
		/**
		 * Sets whether user name/password authentication is enabled or not
		 * @param authEnabled set to true if credentials are required. false otherwise
		 * @return an instance of FinalBuilder to build the AuthData instance
		 */
		public FinalBuilder setAuthEnabled(boolean authEnabled);
	}
	
	/**
	 * Interface that can be used to build the AuthData instance
	 */
	public interface FinalBuilder {
		
		/**
		 * Builds and returns the AuthData instance
		 * @return the AuthData instance
		 */
		public AuthData build();
	}
	
	/**
	 * Implements every step interface. Each setter returns this, typed as the next step, so
	 * callers can only go user name, password, enabled flag, then build, and cannot skip a step
	 * without a cast.
	 */
	private static class AuthDataBuilder implements UserNameBuilder, PasswordBuilder, StatusBuilder, FinalBuilder {
		
		private String userName;
		private String password = null;
		private boolean isAuthEnabled = false;
		
		@Override
		public PasswordBuilder setUserName(String userName) {
			this.userName = userName;
			return this;
		}

		@Override
		public StatusBuilder setPassword(String password) {
			this.password = password;
			return this;
		}

		@Override
		public FinalBuilder setAuthEnabled(boolean enabled) {
			this.isAuthEnabled = enabled;
			return this;
		}
		
		@Override
		public AuthData build() {
			// The constructor takes only name and password, so the flag is applied afterwards
			// through the private setter. Both values may be null.
			return new AuthData(userName, password)
					.setEnabled(isAuthEnabled);
		}
	}
}
