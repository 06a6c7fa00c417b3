package com.ralbevex.yelo.retrofit2.models;

/**
 * The merchant API's answer: a status, a message and the call's data.
 */
public class BaseModel {
    public int status;
    public String message;
    public Object data;
}
