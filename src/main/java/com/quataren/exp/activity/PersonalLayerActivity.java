/*
 * Reuses the OtherServiceActivity form and flow unchanged. It changes only the title, 财务顾问 for
 * user type 2 and 私人律师 otherwise, and builds a private-lawyer message that carries that same
 * title.
 */
package com.quataren.exp.activity;

import com.easemob.chat.EMMessage;
import com.quataren.common.context.AppContext;
import com.quataren.gstonechat.util.LawyerServiceUtils;

/** 工作抽屉"私人律师 / 财务顾问": 与其它服务相同的收费窗口, 发出私人律师消息。 */
public class PersonalLayerActivity extends OtherServiceActivity {

	@Override
	protected String getServiceTitle() {
		return AppContext.getCurrentUser().getUserType() == 2 ? "财务顾问" : "私人律师";
	}

	@Override
	protected EMMessage makeMessage(String serviceName, float price, int payType) {
		return LawyerServiceUtils.makePrivateLawyerMessage(serviceName, price, payType, getServiceTitle());
	}
}
