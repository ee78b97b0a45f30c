/*
 * Service command 68 with no result; setGoals stores the goal number as an int under "goals".
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class SetSportGoalsCommand extends ServiceCommand<Void> {

    public static final int WHAT = 68;

    public SetSportGoalsCommand() {
        super(WHAT);
    }

    public void setGoals(int goals) {
        args.putInt("goals", goals);
    }
}
