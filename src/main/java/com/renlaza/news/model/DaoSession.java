/*
 * greenDAO session over a single database that holds only the statistic item DAO. The identity
 * scope is None, so every load creates new StatisticItem objects instead of reusing cached
 * instances. The DAO is registered under StatisticItem for the session's generic entity calls.
 */
package com.renlaza.news.model;

import com.renlaza.news.model.statistic.StatisticItem;
import com.renlaza.news.model.statistic.StatisticItemDao;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final StatisticItemDao statisticItemDao;

    public DaoSession(Database db) {
        super(db);
        DaoConfig statisticItemDaoConfig = new DaoConfig(db, StatisticItemDao.class);
        statisticItemDaoConfig.initIdentityScope(IdentityScopeType.None);
        statisticItemDao = new StatisticItemDao(statisticItemDaoConfig, this);
        registerDao(StatisticItem.class, statisticItemDao);
    }

    public StatisticItemDao getStatisticItemDao() {
        return statisticItemDao;
    }
}
