/*
 * Opens the SQLite database "shoradb.db" through SQLiteAssetHelper, which supplies it from the
 * app's bundled assets at schema version 2. The helpers record, update and count local marks for
 * comments, article likes and favourites, and image likes. Each call stores the writable database
 * in the public field db before using it. Table names and numeric ids are joined into the SQL
 * text, while object_type is bound as a parameter.
 */
package com.syveza.shora_baghershahr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class ShoraDatabase extends SQLiteAssetHelper {

    public SQLiteDatabase db;

    public ShoraDatabase(Context context) {
        super(context, "shoradb.db", null, 2);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    //adding comment to local db
    public void addComment(String table,int id_comment) {
        db = this.getWritableDatabase();
        ContentValues add=new ContentValues();
        add.put("id_comment", id_comment);
        db.insert(table, null, add);
    }

    //count comment rows
    public Integer countCommentRows(String table, int id_comment) {
        db = this.getWritableDatabase();
        Cursor cur=db.rawQuery("select * from "+table+" where id_comment="+id_comment,null);
        int res=cur.getCount();
        cur.close();
        return res;
    }

    //add and update new fav , like
    //type => like/favon/favoff
    public void saveArticleReaction(String table,int article_id,String type,String article_title,String object_type) {

        // The existence check always uses article_like_fav and an empty type, so it counts every
        // row for article_id of this object_type. Updates also match on article_id and object_type.
        db = this.getWritableDatabase();
        int NumRows=countArticleReactions("article_like_fav",article_id,"",object_type);
        if(NumRows>0){
            if(type.equals("like")){
                ContentValues update = new ContentValues();
                update.put("like_article_id",1);

                db.update(table,update,"article_id="+article_id+" and object_type=?",new String[]{object_type});
            }else if(type.equals("favon")){

                ContentValues update = new ContentValues();
                update.put("fav_article_id",1);

                db.update(table,update,"article_id="+article_id+" and object_type=?",new String[]{object_type});

            }else if(type.equals("favoff")){

                ContentValues update = new ContentValues();
                update.put("fav_article_id",0);

                db.update(table,update,"article_id="+article_id+" and object_type=?",new String[]{object_type});

            }

        }else{
            if(type.equals("like")){
                ContentValues insert=new ContentValues();
                insert.put("article_id", article_id);
                insert.put("like_article_id",1);
                insert.put("fav_article_id",0);
                insert.put("article_tittle",article_title);
                insert.put("object_type",object_type);
                db.insert(table, null, insert);
            }else if(type.equals("favon")){
                ContentValues insert2=new ContentValues();
                insert2.put("article_id", article_id);
                insert2.put("like_article_id",0);
                insert2.put("fav_article_id",1);
                insert2.put("article_tittle",article_title);
                insert2.put("object_type",object_type);
                db.insert(table, null, insert2);
            }

        }

    }

    //count number of article likes/favorites
    public Integer countArticleReactions(String table,int  article_id,String type,String object_type){
        db = this.getWritableDatabase();
        // With any type other than "like" or "fav" this count is returned, i.e. all rows for the
        // article of this object_type. Every query binds object_type as a parameter.
        Cursor cur=db.rawQuery("select * from "+table+" where article_id="+article_id+" and object_type=?",new String[]{object_type});
        if(type.equals("like")){
            cur.close();
            cur=db.rawQuery("select * from "+table+" where article_id="+article_id+" and like_article_id=1 and object_type=?",new String[]{object_type});
        }else if(type.equals("fav")){
            cur.close();
            cur=db.rawQuery("select * from "+table+" where article_id="+article_id+" and fav_article_id=1 and object_type=?",new String[]{object_type});
        }
        int res=cur.getCount();
        cur.close();
        return res;
    }

    //get value in local db by id
    public String getValueById(String table,int id){

        String res="";
        db = this.getWritableDatabase();
        Cursor cur=db.rawQuery("select * from "+table+" where id="+id,null);
        // Reads column index 2 of the first row whose id matches. A row must exist, because with
        // an empty result reading from the cursor throws.
        cur.moveToPosition(0);
        res = cur.getString(2);
        cur.close();
        return res;

    }

    // count image likes
    public Integer countImageLikes(int image_id, String type) {
        db = this.getWritableDatabase();
        // Counts the rows in image_like_fav that mark this image as liked.
        Cursor cur = db.rawQuery("select * from image_like_fav where image_id="+image_id+" and like_image_id=1",null);

        int res=cur.getCount();
        cur.close();
        return res;
    }
    //image like
    public void saveImageLike(String table,int image_id,String type) {
        //like save
        db = this.getWritableDatabase();
        // Only "like" writes anything, and each call inserts a new row, so countImageLikes grows
        // by one per call for the same image.
        if (type.equals("like")) {
            ContentValues insert = new ContentValues();
            insert.put("image_id", image_id);
            insert.put("like_image_id", 1);
            db.insert(table, null, insert);
        }


    }
}
