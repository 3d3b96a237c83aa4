/*
 * Static helpers that run fragment transactions on a FragmentManager. Each generic helper builds
 * one transaction that either replaces the container's contents or adds on top of them, optionally
 * with custom animations and an unnamed back-stack entry, then commits it and executes pending
 * transactions at once. The tablet variants take an FFListActivity, pick the left or right section
 * container, and delegate to the four generic helpers. They do this only when
 * FFListActivity.isTabletView() reports true; otherwise they do nothing and raise no error. No
 * state is kept between calls.
 */
package com.valroto.dudesdk.utils;

import android.support.annotation.AnimRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.valroto.dudesdk.R;
import com.valroto.dudesdk.activities.FFListActivity;

public class NavigationUtils
{
    /**
     * Swaps whatever fragments are currently in containerId for the given one. fragmentTag may be
     * null; when set, it lets later code find the fragment with findFragmentByTag. Pending
     * transactions are executed before returning, so the new fragment is already attached when
     * this method returns, and it must be called on the main thread.
     */
    public static void replaceFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment,
                                       @IdRes int containerId, @Nullable String fragmentTag,
                                       boolean addToBackStack)
    {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes every fragment already added to this container before adding the new
        // one; with addToBackStack, pressing Back restores those removed fragments.
        transaction.replace(containerId, fragment, fragmentTag);

        if (addToBackStack)
        {
            // This is an unnamed entry: pressing Back pops this whole transaction and restores the
            // previous container state. Without it, Back cannot undo the change.
            transaction.addToBackStack(null);
        }

        // commit throws IllegalStateException if it is called after the host has saved its
        // instance state.
        transaction.commit();
        // Runs the committed transaction synchronously instead of on a later main-thread pass, so
        // callers can look up or use the fragment immediately after this method returns.
        fragmentManager.executePendingTransactions();
    }

    /**
     * Same as replaceFragment, but fragments already in the container are not removed, so they
     * stay attached alongside the new one.
     */
    public static void addFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment,
                                   @IdRes int containerId, @Nullable String fragmentTag,
                                   boolean addToBackStack)
    {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(containerId, fragment, fragmentTag);

        if (addToBackStack)
        {
            transaction.addToBackStack(null);
        }

        transaction.commit();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Like replaceFragment, with enter and exit for the forward change and popEnter and popExit
     * for when Back reverses it. The pop pair only has an effect when addToBackStack is true.
     */
    public static void replaceFragmentWithCustomAnimations(@NonNull FragmentManager fragmentManager,
                                                           @NonNull Fragment fragment, @IdRes int containerId,
                                                           @Nullable String fragmentTag, boolean addToBackStack,
                                                           @AnimRes int enter,
                                                           @AnimRes int exit, @AnimRes int popEnter,
                                                           @AnimRes int popExit)
    {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Must come before replace, because custom animations apply only to operations added to
        // the transaction after this call; swapping the two lines would run the replace without
        // animation.
        transaction.setCustomAnimations(enter, exit, popEnter, popExit);
        transaction.replace(containerId, fragment, fragmentTag);

        if (addToBackStack)
        {
            transaction.addToBackStack(null);
        }

        transaction.commit();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Animated counterpart of addFragment. No fragment leaves on the forward pass, so enter is
     * what shows; popExit animates the added fragment when Back removes it.
     */
    public static void addFragmentWithCustomAnimations(@NonNull FragmentManager fragmentManager,
                                                       @NonNull Fragment fragment, @IdRes int containerId,
                                                       @Nullable String fragmentTag, boolean addToBackStack,
                                                       @AnimRes int enter,
                                                       @AnimRes int exit, @AnimRes int popEnter,
                                                       @AnimRes int popExit)
    {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Set before add for the same reason as in the replace variant, so the animations attach
        // to the add.
        transaction.setCustomAnimations(enter, exit, popEnter, popExit);
        transaction.add(containerId, fragment, fragmentTag);

        if (addToBackStack)
        {
            transaction.addToBackStack(null);
        }

        transaction.commit();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Targets the left section container of the list activity. Outside tablet view the call
     * silently changes nothing, so callers must not assume the fragment was shown.
     */
    public static void replaceLeftTabletFragment(@NonNull FFListActivity activity, @NonNull Fragment fragment,
                                                 @Nullable String fragmentTag, boolean addToBackStack)
    {
        // This is a static check, independent of the activity instance passed in; the activity is
        // used only for its support FragmentManager.
        if (FFListActivity.isTabletView())
        {
            replaceFragment(activity.getSupportFragmentManager(), fragment,
                            R.id.ff_list_left_section, fragmentTag, addToBackStack);
        }
    }

    /**
     * Left-section replace with custom animations; the tag, the back-stack flag and the four
     * animation ids pass straight through.
     */
    public static void replaceLeftTabletFragmentWithCustomAnimations(@NonNull FFListActivity activity,
                                                                     @NonNull Fragment fragment,
                                                                     @Nullable String fragmentTag,
                                                                     boolean addToBackStack,
                                                                     @AnimRes int enter, @AnimRes int exit,
                                                                     @AnimRes int popEnter, @AnimRes int popExit)
    {
        if (FFListActivity.isTabletView())
        {
            replaceFragmentWithCustomAnimations(activity.getSupportFragmentManager(), fragment,
                                                R.id.ff_list_left_section, fragmentTag, addToBackStack,
                                                enter, exit, popEnter, popExit);
        }
    }

    /**
     * Adds rather than replaces in the left section, so earlier left-pane fragments remain
     * attached; it does nothing outside tablet view.
     */
    public static void addLeftTabletFragment(@NonNull FFListActivity activity, @NonNull Fragment fragment,
                                             @Nullable String fragmentTag, boolean addToBackStack)
    {
        if (FFListActivity.isTabletView())
        {
            addFragment(activity.getSupportFragmentManager(), fragment, R.id.ff_list_left_section,
                        fragmentTag, addToBackStack);
        }
    }

    /**
     * Left-section add with custom animations, guarded by the same tablet check.
     */
    public static void addLeftTabletFragmentWithCustomAnimations(@NonNull FFListActivity activity,
                                                                 @NonNull Fragment fragment,
                                                                 @Nullable String fragmentTag, boolean addToBackStack,
                                                                 @AnimRes int enter, @AnimRes int exit,
                                                                 @AnimRes int popEnter, @AnimRes int popExit)
    {
        if (FFListActivity.isTabletView())
        {
            addFragmentWithCustomAnimations(activity.getSupportFragmentManager(), fragment,
                                            R.id.ff_list_left_section, fragmentTag, addToBackStack,
                                            enter, exit, popEnter, popExit);
        }
    }

    /**
     * Right-section mirror of replaceLeftTabletFragment; it differs only in using
     * R.id.ff_list_right_section as the container.
     */
    public static void replaceRightTabletFragment(@NonNull FFListActivity activity, @NonNull Fragment fragment,
                                                  @Nullable String fragmentTag, boolean addToBackStack)
    {
        if (FFListActivity.isTabletView())
        {
            replaceFragment(activity.getSupportFragmentManager(), fragment, R.id.ff_list_right_section,
                            fragmentTag, addToBackStack);
        }
    }

    /**
     * Right-section replace with custom animations; it does nothing outside tablet view.
     */
    public static void replaceRightTabletFragmentWithCustomAnimations(@NonNull FFListActivity activity,
                                                                      @NonNull Fragment fragment,
                                                                      @Nullable String fragmentTag,
                                                                      boolean addToBackStack,
                                                                      @AnimRes int enter, @AnimRes int exit,
                                                                      @AnimRes int popEnter, @AnimRes int popExit)
    {
        if (FFListActivity.isTabletView())
        {
            replaceFragmentWithCustomAnimations(activity.getSupportFragmentManager(), fragment,
                                                R.id.ff_list_right_section, fragmentTag, addToBackStack,
                                                enter, exit, popEnter, popExit);
        }
    }

    /**
     * Right-section add; earlier right-pane fragments stay attached under the new one.
     */
    public static void addRightTabletFragment(@NonNull FFListActivity activity, @NonNull Fragment fragment,
                                              @Nullable String fragmentTag, boolean addToBackStack)
    {
        if (FFListActivity.isTabletView())
        {
            addFragment(activity.getSupportFragmentManager(), fragment, R.id.ff_list_right_section,
                        fragmentTag, addToBackStack);
        }
    }

    /**
     * Right-section add with custom animations, guarded by the tablet check like the others.
     */
    public static void addRightTabletFragmentWithCustomAnimations(@NonNull FFListActivity activity,
                                                                  @NonNull Fragment fragment,
                                                                  @Nullable String fragmentTag,
                                                                  boolean addToBackStack,
                                                                  @AnimRes int enter, @AnimRes int exit,
                                                                  @AnimRes int popEnter, @AnimRes int popExit)
    {
        if (FFListActivity.isTabletView())
        {
            addFragmentWithCustomAnimations(activity.getSupportFragmentManager(), fragment,
                                            R.id.ff_list_right_section, fragmentTag, addToBackStack,
                                            enter, exit, popEnter, popExit);
        }
    }
}
