/*
 * EaseUser subtype that adds nothing; its constructor passes the username to EaseUser.
 */
package com.soltenia.android.edinburghtravel.charting.help;

import com.hyphenate.easeui.domain.EaseUser;

/**
 * 机器人用户
 */
public class RobotUser extends EaseUser {

    public RobotUser(String username) {
        super(username);
    }

}
