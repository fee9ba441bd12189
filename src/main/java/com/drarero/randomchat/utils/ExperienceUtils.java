/*
 * Accumulates mined points while mining runs, converts them to spendable XP when mining stops, and
 * persists both through SpUser. startMiningExperience loads the saved values and starts a tick
 * every 5 seconds that adds min_xp_per_round to total_xp_mined. stopMiningExperience cancels the
 * tick, turns whole mining periods into XP and saves the result. Each tick creates a Handler on
 * the calling thread, so that thread needs a Looper.
 */
package com.drarero.randomchat.utils;

import android.content.Context;
import android.os.Handler;

import com.drarero.randomchat.sharedPrefs.SpUser;

public class ExperienceUtils
{
    public static int current_xp = 0;
    private static int total_xp_mined = 0;
    private static Handler xp_handler;

    // XP in minutes
    private static int mine_period = 5;

    // After desired number of mining periods
    private static int min_xp_per_round = 5;

    private static boolean can_start_mining = true;

    private static int max_xp = 990;

    private static boolean mining_stopped = true;

    /**
     * Deducts 10 XP and returns true only when at least 10 remain and no stop is in progress. For
     * example, 15 gives 5 and true, while 5 gives false.
     */
    public static boolean spendXp()
    {
        if (can_start_mining)
        {
            if ((current_xp - 10) >= 0)
            {
                current_xp = current_xp - 10;

                return true;
            }
        }

        return false;
    }

    public static void startMiningExperience(Context context)
    {
        if (mining_stopped && can_start_mining)
        {
            SpUser spUser = new SpUser(context);

            total_xp_mined = spUser.loadGatheredXp();
            current_xp = spUser.loadXp();

            mining_stopped = false;

            mineExperience();
        }
    }

    public static void stopMiningExperience(Context context)
    {
        can_start_mining = false;
        mining_stopped = true;

        try
        {
            xp_handler.removeCallbacksAndMessages(null);
        }
        catch (Exception ex)
        {
        }

        SpUser spUser = new SpUser(context);

        // At 5 points per 5-second tick, 60 points are one minute, so one period is 300 points.
        // For example, 650 gives 650/60 = 10 and 10/5 = 2 periods, worth 20 XP; the leftover is
        // dropped because the gathered total resets to 0. Below 300 points, the gathered total is
        // saved for the next session. XP is capped at 990.
        int mining_periods = (total_xp_mined / 60) / mine_period;

        if (mining_periods >= 1)
        {
            int total_xp_extracted = mining_periods * 10;

            total_xp_extracted = current_xp + total_xp_extracted;

            if (total_xp_extracted > max_xp)
            {
                current_xp = max_xp;
            }
            else
            {
                current_xp = total_xp_extracted;
            }

            spUser.setGatheredXp(0);
            total_xp_mined = 0;
        }
        else
        {
            spUser.setGatheredXp(total_xp_mined);
        }

        spUser.setXp(current_xp);

        can_start_mining = true;
    }

    public static void mineExperience()
    {
        if (!mining_stopped)
        {
            // Each tick replaces xp_handler, so stopMiningExperience cancels the pending tick
            // through the latest handler.
            xp_handler = new Handler();
            xp_handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    total_xp_mined = total_xp_mined + min_xp_per_round;

                    mineExperience();
                }
            }, 5000);
        }
    }
}
