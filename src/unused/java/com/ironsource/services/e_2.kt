/*
 * A lazily created singleton that returns its single f_2 through both instance methods, and itself
 * through two static accessors.
 */
package com.ironsource.services

class e_2 private constructor() : c_2, b_2 {

    private val a_5 = f_2()

    override fun a(): d.a_2 = a_5

    override fun b(): d = a_5

    companion object {
        // single shared instance, created on first access
        private val c by lazy { e_2() }

        @JvmStatic
        fun a(): b_2 = c

        @JvmStatic
        fun d(): c_2 = c
    }
}
