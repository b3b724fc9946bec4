/*
 * Handles the authorizeMessage event for the broker by preparing a security Subject and then
 * running the inherited onAuthorize check. It reads the client Subject and a role list from the
 * global context. When roles are present, it copies the Subject's principals, passes them to
 * RoleMapper with a user name taken from the credentials, builds a new Subject from the result and
 * hands it to TokenService.populateSubjectInfo. Otherwise the client Subject itself goes to
 * TokenService.populateSubjectInfo.
 */
package zero.messaging.broker.security.user.authorisation;

import java.security.Principal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;

import zero.core.context.GlobalContext;
import zero.core.security.TokenService;
import zero.core.security.authorization.AuthorizationHandler;
import zero.core.security.util.RoleMapper;

/**
 * BrokerAuthorizationHandler provides the default handling for authorization requests
 * from the broker. 
 */
public class BrokerAuthorizationHandler extends AuthorizationHandler 
{
	private static final String CLASS_NAME = BrokerAuthorizationHandler.class.getCanonicalName();
	private static final Logger logger = Logger.getLogger(CLASS_NAME);

    public void onAuthorizeMessage() 
    {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, "onAuthorizeMessage");
        }
        
    	Subject clientSubject = (Subject)GlobalContext.zget("/event/subject");
        List roles = (List)GlobalContext.zget("/event/roles");
        // A null or empty role list takes the else branch; in the roles branch clientSubject must
        // be non-null.
        if (roles != null && roles.size() > 0) 
        {
        	if (logger.isLoggable(Level.FINE)) {
        		logger.logp(Level.FINE, CLASS_NAME, "onAuthorizeMessage", "roles are being leveraged");
            }
        	
            Set<Object> creds = clientSubject.getPublicCredentials();
            String username = null;
            // A user name is taken only when there is exactly one public credential and it is a
            // String; with zero credentials, two credentials or one non-String credential,
            // username stays null.
            if (creds.size() == 1)
            {
            	Object cred = creds.iterator().next();
            	if (logger.isLoggable(Level.FINE)) {
            		logger.logp(Level.FINE, CLASS_NAME, "onAuthorizeMessage", "cred ->" + cred);
                }
            	if (cred instanceof String) {
            		if (logger.isLoggable(Level.FINE)) {
                		logger.logp(Level.FINE, CLASS_NAME, "onAuthorizeMessage", "obtaining user name from subject");
                    }
                    username = (String)cred;
                }
            }
            // Principals are copied into a separate set, so RoleMapper works on that set rather
            // than on the client Subject's own principal set.
            Set<Principal> principals = new HashSet<Principal>(); 
            principals.addAll(clientSubject.getPrincipals());

            RoleMapper.getRoles(username,principals);
            Subject updatedSubject = new Subject();
            updatedSubject.getPrincipals().addAll(principals);
            updatedSubject.getPublicCredentials().addAll(creds);
            updatedSubject.getPrivateCredentials().addAll(clientSubject.getPrivateCredentials());
            TokenService.populateSubjectInfo(updatedSubject);
        } 
        else
        {
        	if (logger.isLoggable(Level.FINE)) {
        		logger.logp(Level.FINE, CLASS_NAME, "onAuthorizeMessage", "populate subject info before calling parent authorize");
            }
        	TokenService.populateSubjectInfo(clientSubject);
        }
        
        // Runs after a Subject has been passed to TokenService, in both branches.
        onAuthorize();
        
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, "onAuthorizeMessage");
        }

    }
}
