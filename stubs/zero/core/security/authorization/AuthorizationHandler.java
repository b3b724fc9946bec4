/*
 * Stand-in for the application runtime: its authorization handler.
 */
package zero.core.security.authorization;

import java.security.Principal;
import java.util.Collection;

import javax.security.auth.Subject;

import zero.core.context.GlobalContext;
import zero.core.security.TokenService;

/**
 * Authorizes the recorded subject against the users, groups and roles of the running handler's instance data.
 */
public class AuthorizationHandler {

	/**
	 * Sets /event/isAuthorized to whether the recorded subject holds a principal named in the lists users, groups or roles
	 */
	public void onAuthorize() {
		boolean isAuthorized = false;
		Subject subject = (Subject) GlobalContext.zget(TokenService.SUBJECT);
		if (subject != null) {
			for (Principal principal : subject.getPrincipals()) {
				for (String list : new String[] { "users", "groups", "roles" }) {
					Object names = GlobalContext.zget("/event/" + list);
					isAuthorized |= (names instanceof Collection && ((Collection<?>) names).contains(principal.getName()));
				}
			}
		}
		GlobalContext.zput("/event/isAuthorized", isAuthorized);
	}
}
