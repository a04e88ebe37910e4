package com.quataren.exp.bean;

/** 可加入团队的已注册专家 (GetAllExpInDept 的一行), 字段同 MyTeamAddBean。 */
public class TeamHaveCredit extends MyTeamAddBean {
}
