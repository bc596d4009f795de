/*
 * Declares no fields or methods, so an instance carries only its type.
 */
package com.welvetro.mindor.business.irnew;

public class IrNewSaveEnd {
}
