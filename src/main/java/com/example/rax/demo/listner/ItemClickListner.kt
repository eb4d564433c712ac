/*
 * Callback contract delivering a clicked item with its list position.
 */
package com.example.rax.demo.listner

interface ItemClickListner<ITEM> {

    fun onItemClick(position: Int, item: ITEM)
}
