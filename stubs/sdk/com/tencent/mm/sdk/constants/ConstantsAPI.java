// Stand-in for the WeChat SDK (libammsdk): no WeChat client is reachable here. This file only
// holds the command type numbers that BaseReq/BaseResp.getType() return.
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
	int COMMAND_SENDAUTH = 1;
	int COMMAND_SENDMESSAGE_TO_WX = 2;
	int COMMAND_PAY_BY_WX = 5;
}
