/*
 * Uses the core DiariosApplication unchanged, adding no members.
 */
package com.ralnelor.market.diarios.nicaragua;

public class DiariosApplication extends com.ralnelor.market.diarios.core.DiariosApplication {
}
