/*
 * Holds the table name and create-table statement for a switch_user table with an autoincrementing
 * userid key.
 */
package com.elnero.cloud.db;

public class DBSQL {

    public static final String SWITCHUSERTAB = "switch_user";
    public static final String SWITCHUSERSQL = "create table " + SWITCHUSERTAB + "(userid integer primary key autoincrement,usid integer,url text,nick text,mobile text,pwd text,token text,sig text)";

}
