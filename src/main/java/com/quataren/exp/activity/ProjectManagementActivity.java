package com.quataren.exp.activity;

/**
 * 项目管理: the task hub (tasks suited to me, my task management, task zone).
 */
public class ProjectManagementActivity extends TendersMainActivity {
}
