package com.tordelin.lib;

import com.tordelin.voip.db.DBProvider;

/**
 * DB管理类
 */
public class QMDBProvider extends DBProvider {

}
