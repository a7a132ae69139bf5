/*
 * Concrete MessageHandler with no overrides, installed by default in every Message instance.
 */
package com.zoho.zic.zo.message;

public class DefaultMessageHandler extends MessageHandler
{

}
