/*
 * Mutable bean for one drinking record: two DateBean times, an int level and a boolean flag, each
 * set independently. No method checks that the wakeup time follows the start time. Both DateBean
 * fields are null and the level is 0 until set.
 */
package com.evmero.protocol.model.data;

/**
 * One drinking record: when it started and ended, its level, and whether the watch keeps details.
 */
public class DrinkData {

    private DateBean drinkStartTime;

    private DateBean drinkWakeupTime;

    private int drinkLevel;

    private boolean drinkAllergy;

    public DateBean getDrinkStartTime() {
        return drinkStartTime;
    }

    /**
     * Keeps the caller's DateBean itself, so later changes made to that object through its setters
     * also show up here.
     */
    public void setDrinkStartTime(DateBean drinkStartTime) {
        this.drinkStartTime = drinkStartTime;
    }

    public DateBean getDrinkWakeupTime() {
        return drinkWakeupTime;
    }

    public void setDrinkWakeupTime(DateBean drinkWakeupTime) {
        this.drinkWakeupTime = drinkWakeupTime;
    }

    public int getDrinkLevel() {
        return drinkLevel;
    }

    public void setDrinkLevel(int drinkLevel) {
        this.drinkLevel = drinkLevel;
    }

    public boolean isDrinkAllergy() {
        return drinkAllergy;
    }

    public void setDrinkAllergy(boolean drinkAllergy) {
        this.drinkAllergy = drinkAllergy;
    }
}
