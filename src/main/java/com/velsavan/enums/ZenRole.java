/*
 * Defines operator roles, each pairing an integer code from 0 to 5 with a name that toString()
 * returns. getByValue turns a stored code back into its role.
 */
package com.velsavan.enums;

/**
 * 员工角色配置
 *
 */
public enum ZenRole {
	ANONYMITY(0,"ANONYMITY"),	//匿名,没有任何访问权限
	SIGNATURE(1,"SIGNATURE"),	//应用开放签名验证角色,值为 1 ，代表访问应用接口的客户端(并非业务用户)
	ADMIN(2,"ADMIN"),		    //超级操作员角色,值为 2
	CONSOLE(3,"CONSOLE"),       //配置管理员操作员,值为 3
    SUPPER(4,"SUPPER"),         //工具操作员,值为 4
	DEVELOPER(5,"DEVELOPER");	//超级开发操作员,值为 5
	
   private final int _value;
   private final String _name;
   
    private ZenRole(int value,String name) {
    	_value=value;
    	_name=name;
    }
    
    public static ZenRole getByValue(int value) {
    	if(value==SIGNATURE.value()) return SIGNATURE;
    	else if(value== ADMIN.value()) return ADMIN;
        else if(value== CONSOLE.value()) return CONSOLE;
        else if(value== SUPPER.value()) return SUPPER;
    	else if(value== DEVELOPER.value()) return DEVELOPER;
    	// Any code outside 1 to 5, including negatives, falls back to ANONYMITY rather than null.
    	return ANONYMITY;
    }

    public final int value() {
    	return _value;
    }
	@Override
	public final String toString() {
		return _name;
	}

}
