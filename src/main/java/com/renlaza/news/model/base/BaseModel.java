/*
 * Empty base class for model types, with no fields or behaviour of its own.
 */
package com.renlaza.news.model.base;

public class BaseModel {
}
