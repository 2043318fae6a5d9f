package com.garvarex.saul.mundomanga3.lib

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garvarex.saul.mundomanga3.R
import com.startapp.sdk.ads.nativead.NativeAdDetails

/**
 * Holder for a native ad card. The layout given to from() must hold tv_ad_title,
 * tv_ad_description and iv_ad_icon. The card is inflated with attachToRoot false because
 * RecyclerView attaches item views itself.
 */
class ViewHolderNativeAd private constructor(parent: ViewGroup, layoutRes: Int):
    RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)) {

    fun bind(ad: NativeAdDetails) {
        itemView.findViewById<TextView>(R.id.tv_ad_title).text = ad.title
        itemView.findViewById<TextView>(R.id.tv_ad_description).text = ad.description
        itemView.findViewById<ImageView>(R.id.iv_ad_icon).setImageBitmap(ad.imageBitmap)
        // The whole card reports the ad's impression and clicks.
        ad.registerViewForInteraction(itemView)
    }

    companion object {
        fun from(parent: ViewGroup, layoutRes: Int): ViewHolderNativeAd {
            return ViewHolderNativeAd(parent, layoutRes)
        }
    }
}
