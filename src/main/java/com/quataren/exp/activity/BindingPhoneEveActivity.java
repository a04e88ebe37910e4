package com.quataren.exp.activity;

/**
 * 更换已绑定的手机号，流程同 BindingPhoneActivity。
 */
public class BindingPhoneEveActivity extends BindingPhoneActivity {
}
