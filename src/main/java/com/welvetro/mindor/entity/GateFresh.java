/*
 * Class with no fields or methods, so only its type carries meaning.
 */
package com.welvetro.mindor.entity;

public class GateFresh {
}
