/*
 * Wraps a UserInfo with public connection, result-code and success fields, which other code sets
 * after construction.
 */
package com.garvirio.crema.lunar.sync.service;

import com.garvirio.crema.module.db.object.UserInfo;

public class UserInfoCheck {
    
    public UserInfo mInfo = null;
    public boolean isConnecct = false;
    public String  ResultCode = "";
    public boolean isSuccess  = false;
    
    public UserInfoCheck( UserInfo info ){
        this.mInfo = info;
    }
}
