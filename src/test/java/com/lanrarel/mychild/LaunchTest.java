/*
 * Checks which screen a launch opens at each stage: onboarding on the first run, login once
 * onboarding is complete, then AddChildActivity or UpdatedMainActivity for a signed-in user
 * depending on whether the account has children. The second launch in each signed-in test shows
 * that the choice still holds after a restart.
 */
package com.lanrarel.mychild;

import com.lanrarel.mychild.controller.AppPreference;
import com.lanrarel.mychild.homescreen.UpdatedMainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTest {

    @Test
    public void firstRunOpensOnboardingThenLogin() {
        assertTrue(launch() instanceof OnboardingActivity);
        // Only the onboarding flag changes between the two launches.
        new AppPreference(RuntimeEnvironment.getApplication()).setOnboardComplete(true);
        assertTrue(launch() instanceof LoginActivity);
    }

    @Test
    public void signedInUserWithoutChildrenOpensAddChild() throws Exception {
        account("ann@mail.example", "secret1");
        assertTrue(signIn("ann@mail.example", "secret1") instanceof AddChildActivity);
        assertTrue(launch() instanceof AddChildActivity);
    }

    @Test
    public void signedInUserWithChildrenOpensHome() throws Exception {
        account("bo@mail.example", "secret2", "Mia:7");
        assertTrue(signIn("bo@mail.example", "secret2") instanceof UpdatedMainActivity);
        assertTrue(launch() instanceof UpdatedMainActivity);
    }
}
