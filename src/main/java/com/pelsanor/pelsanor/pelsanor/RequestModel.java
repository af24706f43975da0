/*
 * Holds the backend base URL that screens prefix to endpoint paths.
 */
package com.pelsanor.pelsanor.pelsanor;

public class RequestModel {

    public static String URL = "http://backend.example/api/";
}
