/*
 * Table and column names for teams per account; no provider URI is declared.
 */
package com.garnonia.mo.client.im.provider.entity;

public interface TeamColumn extends MoImContent {

    public static final String TEAMS_TABLE = "teams";

    public static final String ACCOUNT_ID = "_account_id";

    public static final String NAME = "_name";

}
