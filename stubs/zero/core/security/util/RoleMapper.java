/*
 * Stand-in for the application runtime: its mapping of users to roles.
 */
package zero.core.security.util;

import java.security.Principal;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import zero.core.context.GlobalContext;

/**
 * Maps users to the roles configured as /config/security/roles/R = [names].
 */
public class RoleMapper {

	/**
	 * Where the roles are configured
	 */
	private static final String ROLES = "/config/security/roles/";

	/**
	 * Adds to principals a principal for each role whose list holds username or the name of one of the principals
	 */
	public static void getRoles(String username, Set<Principal> principals) {
		Set<String> names = new HashSet<String>();
		names.add(username);
		for (Principal principal : principals) {
			names.add(principal.getName());
		}
		for (Map.Entry<String, Object> entry : GlobalContext.getContext().entrySet()) {
			if (entry.getKey().startsWith(ROLES) && entry.getValue() instanceof Collection && !Collections.disjoint((Collection<?>) entry.getValue(), names)) {
				String role = entry.getKey().substring(ROLES.length());
				principals.add(() -> role);
			}
		}
	}
}
