package com.calnoria.olympusgame.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Hands out one shared JDBC connection to the given database URL. The connection is opened on the
 * first request and opened again when an earlier one was closed, so every caller in between gets
 * the same connection and per-connection values such as last_insert_rowid() stay readable.
 * The driver for the URL (e.g. "jdbc:sqlite:...") must be on the class path at run time.
 */
public class SingletonConnectionPool
{
    private final String url;
    private Connection connection;

    public SingletonConnectionPool(String url)
    {
        this.url = url;
    }

    public synchronized Connection getConnection() throws SQLException
    {
        if (connection == null || connection.isClosed())
        {
            connection = DriverManager.getConnection(url);
        }
        return connection;
    }
}
