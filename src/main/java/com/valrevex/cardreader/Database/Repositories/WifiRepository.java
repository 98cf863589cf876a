/*
 * Gives Router rows the same ORMLite access pattern: one DAO taken from the shared DatabaseHelper
 * in the constructor, then thin create, update, delete and query wrappers over it. Every
 * SQLException is printed and turned into 0 for writes or null for reads, so a failed call looks
 * like an empty result. If the constructor cannot get the DAO, the field stays null and later
 * calls operate on that null field.
 */
package com.valrevex.cardreader.Database.Repositories;

import android.content.Context;

import com.valrevex.cardreader.Database.DatabaseHelper;
import com.valrevex.cardreader.Database.DatabaseManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import usage.Models.Router;

public class WifiRepository {

    Dao<Router,Integer> routerDao;
    private DatabaseHelper db;

    /**
     * Constructor of this repository.
     *
     */
    public WifiRepository(Context ctx) {
        try{

            DatabaseManager dbManager = new DatabaseManager();

            db = dbManager.getHelper(ctx);
            routerDao = db.getWifiDao();

        }catch (SQLException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Yields the number of rows inserted, or 0 when ORMLite throws.
     */
    public int create(Router router){
        try{
            return routerDao.create(router);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int update(Router router){
        try{
            return routerDao.update(router);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int delete(Router router){
        try{
            return routerDao.delete(router);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public Router getById(int id){
        try{
            return routerDao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Matches the orderId column and returns the first row found; both no match and a query error
     * give null.
     */
    public Router getByOrderId(int orderId){
        try{
            return routerDao.queryBuilder().where().eq("orderId", orderId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<Router> getAll(){
        try{
            return routerDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sorts ascending on the column named by orderBy; a name that is not a column causes an
     * exception and a null result.
     */
    public List<Router> getAllOrderBy(String orderBy){
        try{
            return routerDao.queryBuilder().orderBy(orderBy, true).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each row goes through delete separately, so a row that fails is only logged and the rest are
     * still removed.
     */
    public void deleteAll(){
        try{
            List<Router> listToDelete = routerDao.queryForAll();
            for (Router item: listToDelete) {
                delete(item);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Because create catches SQL errors, true means every item was attempted, not that every
     * insert succeeded; a null list or other unchecked exception gives false.
     */
    public boolean InsertOrders(List<Router> router){
        boolean resultRefresh = false;
        try{
            for (Router item: router) {
                this.create(item);
            }
            resultRefresh = true;
        } catch (Exception e) {
            e.printStackTrace();
            resultRefresh = false;
        }
        return resultRefresh;
    }


}
