package com.tordelin.lib;

import com.tordelin.voip.service.PreferenceProvider;

/**
 * 配置参数管理类
 */
public class QMPreferenceProvider extends PreferenceProvider {

}
