package com.dorlatro.client.email;

import com.dorlatro.client.security.ApplicationUser;
import com.dorlatro.client.security.SecurityService;
import com.dorlatro.email.FromAddressProvider;

/**
 * The {@link DbFromAddressProvider} gets a From email address 
 * from the current application user.
 */
public class DbFromAddressProvider implements FromAddressProvider {

    public String getFromAddress() {
        // Stays null when no user is signed in, so callers must handle a null From address.
        String from = null;
        ApplicationUser appUser = SecurityService.getInstance().getCurrentUser();
        if (appUser != null) {
            from = appUser.getEmailAddress();
        }
        return from;
    }
}
