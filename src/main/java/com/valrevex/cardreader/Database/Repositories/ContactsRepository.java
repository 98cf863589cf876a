/*
 * Wraps an ORMLite DAO for Contact rows behind create, update, delete and query methods that catch
 * SQLException instead of throwing it. The constructor fetches the DAO once through the
 * DatabaseManager helper, and every other method goes through that field, so a failed lookup
 * leaves it null for the repository's whole life. Writes report failure as 0 affected rows and
 * queries report it as null, so callers must check return values rather than catch exceptions.
 */
package com.valrevex.cardreader.Database.Repositories;

import android.content.Context;

import com.valrevex.cardreader.Database.DatabaseHelper;
import com.valrevex.cardreader.Database.DatabaseManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import usage.Models.Contact;

public class ContactsRepository {

    Dao<Contact,Integer> contactDao;
    private DatabaseHelper db;

    /**
     * Constructor of this repository.
     *
     */
    public ContactsRepository(Context ctx) {
        try{

            DatabaseManager dbManager = new DatabaseManager();

            db = dbManager.getHelper(ctx);
            contactDao = db.getContactDao();

        }catch (SQLException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns the row count ORMLite reports for the insert, or 0 if the insert throws.
     */
    public int create(Contact contact){
        try{
            return contactDao.create(contact);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int update(Contact contact){
        try{
            return contactDao.update(contact);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int delete(Contact contact){
        try{
            return contactDao.delete(contact);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public Contact getById(int id){
        try{
            return contactDao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Contact getByOrderId(int id){
        try{
            // Filters on the column named orderId and returns only the first match, or null when
            // nothing matches or the query fails.
            return contactDao.queryBuilder().where().eq("orderId", id).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<Contact> getAll(){
        try{
            return contactDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * orderBy is taken as a column name and sorted ascending; an unknown column makes the query
     * throw, so the method returns null.
     */
    public List<Contact> getAllOrderBy(String orderBy){
        try{
            return contactDao.queryBuilder().orderBy(orderBy, true).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Rows are removed one at a time through delete, which catches its own errors, so one failed
     * row is logged and the loop continues; the deletions are not grouped in one transaction.
     */
    public void deleteAll(){
        try{
            List<Contact> listToDelete = contactDao.queryForAll();
            for (Contact item: listToDelete) {
                delete(item);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * create absorbs SQL errors itself, so this returns true even when some inserts returned 0;
     * false comes only from an unchecked exception, such as a null list.
     */
    public boolean InsertOrders(List<Contact> contacts){
        boolean resultRefresh = false;
        try{
            for (Contact item: contacts) {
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
