package com.lanrarel.mychild;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTest {

    @Test
    public void firstRunOpensOnboarding() {
        assertTrue(launch() instanceof OnboardingActivity);
    }
}
