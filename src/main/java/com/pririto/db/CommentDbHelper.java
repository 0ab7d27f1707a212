/*
 * Wraps ORMLite DAO calls on the database behind CommentSQLiteHelperOrm: insert, batch insert,
 * lookup, raw value, delete, update and table clearing. Every method creates a fresh helper and
 * gets the DAO for the entity class, taken either from the instance or from a Class argument. It
 * runs one operation and closes the helper in finally, so no helper or DAO outlives a call and
 * calls share nothing but the database. Every SQLException is caught and mapped to a sentinel: -1,
 * 0, false or an empty list. For exists, queryRawValue and the query methods, that sentinel looks
 * the same as a real empty result.
 */
package com.pririto.db;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.os.Build;
import android.util.Log;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * T only types the parameters; the DAO used is always picked at runtime from po.getClass() or from
 * the Class argument.
 */
public class CommentDbHelper<T>  {
    
    private static final String TAG ="DbHelper";
    
    /**
     *  
     *  根据实例插入数据 
     *  
     */
    public  int create(T po){
        
        CommentSQLiteHelperOrm dbOpenHelper = new CommentSQLiteHelperOrm();
        // This stays -1 when getDao or create throws; otherwise it holds ORMLite's count of
        // inserted rows.
        int rs = -1;
        try {
            Dao dao = dbOpenHelper.getDao(po.getClass());
            rs = dao.create(po);
        } catch (SQLException e) {
            // This logs under the tag "test" rather than TAG.
            Log.i("test", e.toString());
        } finally {
            if (null != dbOpenHelper) {
                dbOpenHelper.close();
            }
        }
        return rs;
    }
    /**
     * 
     * 批量插入数据  
     *     create all 
     * 
     */
    public  boolean createAll(List<T> pos,Class clazz){
        CommentSQLiteHelperOrm dbOpenHelper = new CommentSQLiteHelperOrm();
        boolean isCommit = true;
        // All inserts share this connection with auto-commit off. The commit is reached only after
        // every insert in the loop succeeded. Any SQLException rolls the batch back and makes the
        // method return false. An empty list commits nothing and returns true.
        AndroidDatabaseConnection ac = new AndroidDatabaseConnection(dbOpenHelper.getWritableDatabase(), true);
        try {
            // The savepoint returned here is what commit is later given, so it must be set before
            // any insert.
            Savepoint sp = ac.setSavePoint("create_claxx");
            // The DAO comes from clazz, not from the list elements, so every element must be of
            // that mapped class.
            Dao dao = dbOpenHelper.getDao(clazz);
            dao.setAutoCommit(ac, false);
            for(int i=0;i<pos.size();i++){
                T po = pos.get(i);
                dao.create(po);
            }
            ac.commit(sp);
        } catch (SQLException e) {
            isCommit = false;
            try {
                // Ends the transaction without its inserts.
                ac.rollback(null);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } finally {
            if (null != dbOpenHelper) {
                dbOpenHelper.close();
            }
        }
        return isCommit;
    }
    
    public boolean exists(T po,Map<String, Object> where){
        
        CommentSQLiteHelperOrm dbOpenHelper = new CommentSQLiteHelperOrm();
        int size = 0;
        try {
            Dao dao = dbOpenHelper.getDao(po.getClass());
            // Every map entry becomes a column = value test joined with AND; for example
            // {"id":5,"type":"1"} matches only rows with id 5 and type "1". po only supplies the
            // class.
            List list = dao.queryForFieldValues(where);
            size = list.size();
        } catch (SQLException e) {
            // A query error returns false, the same answer as "no matching row".
            return false;
        } finally {
            if (null != dbOpenHelper) {
                dbOpenHelper.close();
            }
        }
        if(size>0){
            return true;
        }
        else
            return false;
    }
    
    public int createIfNotExists(T po,Map<String, Object> where){
        
        CommentSQLiteHelperOrm dbOpenHelper = new CommentSQLiteHelperOrm();
        try {
            Dao dao = dbOpenHelper.getDao(po.getClass());
            List list = dao.queryForFieldValues(where);
            // The insert happens only when no row matches the map. Both a match and an
            // SQLException return -1, so -1 alone doesn't say which one occurred.
            if(list.size() < 1){
                int rs = dao.create(po);
                return rs;
            } else{
                return -1;
            }
        } catch (SQLException e) {
            return -1;
        } finally {
            if (null != dbOpenHelper) {
                dbOpenHelper.close();
            }
        }
        
    }
    
    public List<T> queryForEq(Class<T> c,String fieldName, Object value) {
        CommentSQLiteHelperOrm dbOpenHelper = new CommentSQLiteHelperOrm();
        try {
            Dao dao = dbOpenHelper.getDao(c);
            // This matches rows whose single column fieldName equals value.
            List list = dao.queryForEq(fieldName, value);
            return list;
        } catch (SQLException e) {
            return new ArrayList<T>();
        } finally {
            if (null != dbOpenHelper) {
                dbOpenHelper.close();
            }
        }
    }
    
    /**
     *  
     *  根据map查询
     *   
     */
    public List<T> queryForFieldValues(Class<T> c,Map<String, Object> value){
        
        CommentSQLiteHelperOrm dbOpenHelper = new CommentSQLiteHelperOrm();
        try {
            Dao dao = dbOpenHelper.getDao(c);
            // This uses the same AND-of-entries matching as exists; a query error yields an empty
            // list rather than null.
            List list = dao.queryForFieldValues(value);
            return list;
        } catch (SQLException e) {
            return new ArrayList<T>();
        } finally {
            if (null != dbOpenHelper) {
                dbOpenHelper.close();
            }
        }
    }
    
    /**
     *  
     *  返回多条数据统计 默认long
     *   
     */
    public long queryRawValue(T c,String sql){
        
        CommentSQLiteHelperOrm dbOpenHelper = new CommentSQLiteHelperOrm();
        long count = 0;
        try {
            Dao dao = dbOpenHelper.getDao(c.getClass());
            // ORMLite returns the first column of the first result row as a long, so sql must
            // select one number, for example "select count(*) from t" gives the row count. c only
            // supplies the class.
            count = dao.queryRawValue(sql);
        } catch (SQLException e) {
            
            // An error returns 0, the same as a real count of zero.
            return 0;
        } finally {
            if (null != dbOpenHelper) {
                dbOpenHelper.close();
            }
        }
        return count;
    }
    
    public int remove(T po) {
        CommentSQLiteHelperOrm dbOpenHelper = new CommentSQLiteHelperOrm();
        try {
            Dao dao = dbOpenHelper.getDao(po.getClass());
            // Rows are matched by po's id field; the result is the number of rows removed, which
            // is 0 when none had that id.
            int delete = dao.delete(po);
            return delete;
        } catch (SQLException e) {
            return -1;
        } finally {
            if (null != dbOpenHelper) {
                dbOpenHelper.close();
            }
        }
    }
    
    /**
     * ContentValues.keySet needs API 11 (Honeycomb), which is why the method is annotated for that
     * level.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public int update(Class<T> c, ContentValues values, String conditionColumn, Object conditionValue) {
        CommentSQLiteHelperOrm dbOpenHelper = new CommentSQLiteHelperOrm();
        try {
            Dao dao = dbOpenHelper.getDao(c);
            UpdateBuilder ub = dao.updateBuilder();
            // For example, values {"state":1} with conditionColumn "id" and conditionValue 5 sets
            // state to 1 on rows where id is 5 and returns how many rows changed.
            ub.where().eq(conditionColumn, conditionValue);
            Set<String> set = values.keySet();
            // Each key is used as a column name, so the keys must match the entity's column names.
            for(String key:set){
                ub.updateColumnValue(key, values.get(key));
            }
            int rs = ub.update();
            return rs;
        } catch (SQLException e) {
            return -1;
        } finally {
            if (null != dbOpenHelper) {
                dbOpenHelper.close();
            }
        }
    }
    
    /**
     *  @param po  传递的类实例应该永远属性初始化
     */
    public int update(T po) {
        CommentSQLiteHelperOrm dbOpenHelper = new CommentSQLiteHelperOrm();
        try {
            Dao dao = dbOpenHelper.getDao(po.getClass());
            // Every mapped column is written from po into the row with po's id, so fields left
            // unset overwrite stored values.
            int rs = dao.update(po);
            return rs;
        } catch (SQLException e) {
            return -1;
        } finally {
            if (null != dbOpenHelper) {
                dbOpenHelper.close();
            }
        }
    }
    
    public boolean clearTable(Class clazz) {
        CommentSQLiteHelperOrm dbOpenHelper = new CommentSQLiteHelperOrm();
        boolean commited = true;
        try {
            // The deletion is done by the helper; this method only turns its SQLException into
            // false.
            dbOpenHelper.clearTable(clazz);
        } catch (SQLException e) {
            commited = false;
        } finally {
            if (null != dbOpenHelper) {
                dbOpenHelper.close();
            }
        }
        return commited;
    }
    
    public List<T> queryForAll(Class<T> c) {
        CommentSQLiteHelperOrm dbOpenHelper = new CommentSQLiteHelperOrm();
        // list is still null only when the DAO call threw, and the catch block replaces it with an
        // empty list.
        List<T> list = null;
        try {
            Dao dao = dbOpenHelper.getDao(c);
            list = dao.queryForAll();
        } catch (SQLException e) {
            Log.i("test", e.toString());
            if (list == null) {
                list = new ArrayList<T>();
            }
        } finally {
            if (null != dbOpenHelper) {
                dbOpenHelper.close();
            }
        }
        return list;
    }
    
    public List<T> queryForAllByOrder(Class<T> c) {
        CommentSQLiteHelperOrm dbOpenHelper = new CommentSQLiteHelperOrm();
        List<T> list = null;
        try {
            Dao dao = dbOpenHelper.getDao(c);
            QueryBuilder qb = dao.queryBuilder();
            // false sorts descending by the "time" column. An entity without that column makes the
            // query throw, and the method then returns an empty list.
            qb.orderBy("time", false);
            list = qb.query();
        } catch (SQLException e) {
            return new ArrayList<T>();
        } finally {
            if (null != dbOpenHelper) {
                dbOpenHelper.close();
            }
        }
        return list;
    }

}
