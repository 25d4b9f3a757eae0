/*
 * Adds no fields or logic to ResponseBean beyond an empty public constructor.
 */
package com.welravo.instavoice.respbeans;

public class PostOnWallResponse extends ResponseBean
{

public PostOnWallResponse()
{
}

}
