/*
 * Service command 62 with no result; setName stores the merchant name under the argument key
 * "name".
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class SetMerchantNameCommand extends ServiceCommand<Void> {

    public static final int WHAT = 62;

    public SetMerchantNameCommand() {
        super(WHAT);
    }

    public void setName(String name) {
        args.putString("name", name);
    }
}
