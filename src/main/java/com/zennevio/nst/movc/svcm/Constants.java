package com.zennevio.nst.movc.svcm;

public class Constants {

    public static final String URL_PRE = "http://203.0.113.136:7080/svcm";

}
