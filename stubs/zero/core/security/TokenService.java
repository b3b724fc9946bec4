/*
 * Stand-in for the application runtime: its record of the subject being authorized.
 */
package zero.core.security;

import javax.security.auth.Subject;

import zero.core.context.GlobalContext;

/**
 * Records the subject of a request for the authorization that follows.
 */
public class TokenService {

	/**
	 * Where the subject is recorded
	 */
	public static final String SUBJECT = "/event/userSubject";

	/**
	 * Records the subject in the event zone
	 */
	public static void populateSubjectInfo(Subject subject) {
		GlobalContext.zput(SUBJECT, subject);
	}
}
