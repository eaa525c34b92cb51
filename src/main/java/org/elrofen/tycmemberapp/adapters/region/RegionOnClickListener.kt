/*
 * Callback through which RegionAdapter reports which region row was tapped.
 */
package org.elrofen.tycmemberapp.adapters.region

import org.elrofen.tycmemberapp.models.region.RegionModel

interface RegionOnClickListener {
    fun regionOnClick(regionModel: RegionModel)
}
