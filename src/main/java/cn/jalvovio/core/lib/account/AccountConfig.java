package cn.jalvovio.core.lib.account;

/**
 * The name MiaoCore uses for {@link cn.jalvovio.core.lib.config.AccountConfig}.
 */
public class AccountConfig extends cn.jalvovio.core.lib.config.AccountConfig {
}
