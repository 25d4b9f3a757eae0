/*
 * Declares an empty class with no fields, no methods and no parent type.
 */
package com.welravo.instavoice.reqbean;

public class VerifyPassword 
{
}
