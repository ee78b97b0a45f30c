package cn.jalvovio.core.lib.model;

import cn.jalvovio.lib.model.UserTokenBean;

/**
 * The user's SDK identity, handed out when the app registers the user.
 */
public class UserTokenBeanImpl implements UserTokenBean {
    private String open_id;
    private String access_token;

    @Override
    public String getOpen_id() {
        return open_id;
    }

    @Override
    public String getAccess_token() {
        return access_token;
    }
}
