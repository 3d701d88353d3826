/*
 * Tests UserPrefUtility's stored values, and every test starts from resetPrefs, so counters and
 * one-time flags begin fresh. The tests show that the log id stays the same until a reset, that
 * counters start at 1, that four flags read true once and then false, and that either
 * appIsFreeForUser(true) or userIsProBasedOnData makes the app free for the user.
 */
package com.sm.sweethome3d.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class UserPrefUtilityTest {
    @BeforeEach
    void reset() {
        UserPrefUtility.resetPrefs();
    }

    @Test
    void logIdStaysTheSameUntilReset() {
        String logId = UserPrefUtility.getUserLogId();
        assertEquals(logId, UserPrefUtility.getUserLogId());
        UserPrefUtility.resetPrefs();
        assertNotEquals(logId, UserPrefUtility.getUserLogId());
    }

    @Test
    void savingAndSessionCountsCountUp() {
        // updateSavingCount returns the new count, so right after a reset the first call gives 1.
        assertEquals(1, UserPrefUtility.updateSavingCount());
        assertEquals(2, UserPrefUtility.updateSavingCount());
        UserPrefUtility.increaseSessionCount();
        UserPrefUtility.increaseSessionCount();
        assertEquals(2, UserPrefUtility.getSessionCount());
    }

    @Test
    void readThenClearFlagsAreTrueOnlyOnce() {
        // Each flag is read twice in a row, and the first read also clears it.
        for (BooleanSupplier flag : Arrays.<BooleanSupplier>asList(UserPrefUtility::isFirstOpen,
                UserPrefUtility::shouldShowOnboarding, UserPrefUtility::shouldCheckForUserPreviousData,
                UserPrefUtility::shouldAssignFreePercentage)) {
            assertTrue(flag.getAsBoolean());
            assertFalse(flag.getAsBoolean());
        }
    }

    @Test
    void appIsFreeForUserAfterEitherFlag() {
        assertFalse(UserPrefUtility.getAppIsFreeForUser());
        UserPrefUtility.appIsFreeForUser(true);
        assertTrue(UserPrefUtility.getAppIsFreeForUser());
        // The reset between the two checks makes sure the second call alone turns the state on.
        UserPrefUtility.resetPrefs();
        UserPrefUtility.userIsProBasedOnData();
        assertTrue(UserPrefUtility.getAppIsFreeForUser());
    }
}
