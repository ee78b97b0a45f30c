package cc.norvaria.sdk.ble.manger;

/**
 * CoreConnectManger under its other name.
 */
public class b_2 extends CoreConnectManger {
}
