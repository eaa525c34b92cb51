/*
 * Shows one merchant's location on a Google map with a titled marker and a close, tilted camera.
 * newInstance stores a serializable MerchantViewModel in the fragment arguments, onFragmentReady
 * starts the MapView and asks for the map asynchronously, and onMapReady reads the arguments back
 * to place the marker and move the camera. The other overrides pass lifecycle events to the same
 * MapView found by R.id.map.
 */
package org.elrofen.tycmemberapp.fragments.map

import android.os.Bundle

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.fragments.BaseFragment
import org.elrofen.tycmemberapp.viewmodels.home.merchant.MerchantViewModel

class MapFragment : BaseFragment(), OnMapReadyCallback{
    companion object{
        val TAG = MapFragment::class.java.simpleName
        /**
         * Zoom 16 with bearing 0 (north up) and a 45-degree tilt.
         */
        val mapCameraZoom = 16f
        val mapBearing = 0f
        val mapTilt = 45f

        /**
         * Held in the companion, so one value is shared by every instance; each onMapReady with
         * arguments overwrites it.
         */
        lateinit var merchantViewModel: MerchantViewModel
        val merchantDetailsKey: String = "merchantDetails"
        fun newInstance(merchantDetails: MerchantViewModel): MapFragment {
            val fragment = MapFragment()
            val bundle = Bundle()
            // Read back with the same key in onMapReady.
            bundle.putSerializable(merchantDetailsKey, merchantDetails)
            fragment.arguments = bundle

            return fragment
        }
    }

    lateinit var googleMap : GoogleMap

    override fun onFragmentReady() {
        view!!.findViewById<MapView>(R.id.map).onCreate(null)
        view!!.findViewById<MapView>(R.id.map).onResume()
        MapsInitializer.initialize(activity?.applicationContext)

        val mapView = view!!.findViewById<MapView>(R.id.map)
        // onMapReady is called later through this fragment's callback.
        mapView.getMapAsync(this)
    }

    override fun onMapReady(map: GoogleMap?) {
        map?.let {
            googleMap = map
            // Without arguments the map is kept but shows no marker and keeps its default camera.
            arguments?.let {
                // The cast throws if the stored value is not a MerchantViewModel.
                merchantViewModel = it.getSerializable(merchantDetailsKey) as MerchantViewModel
                val latLng = LatLng(
                    merchantViewModel.latitude.toDouble(),
                    merchantViewModel.longitude.toDouble()
                )

                val markerOption = MarkerOptions().position(latLng)
                googleMap.addMarker(markerOption.title(merchantViewModel.title))

                val cameraPosition = CameraPosition.builder()
                    .target(latLng)
                    .zoom(mapCameraZoom)
                    .bearing(mapBearing)
                    .tilt(mapTilt)
                    .build()

                // Jumps straight to the position with no animation.
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
            }
        }
    }

    override fun onResume() {
        // view!! throws when no view exists; the ?. only covers a missing MapView.
        view!!.findViewById<MapView>(R.id.map)?.onResume()
        super.onResume()
    }

    override fun onPause() {
        view!!.findViewById<MapView>(R.id.map)?.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        // Before super.onDestroyView, while the view and its map still exist
        view?.findViewById<MapView>(R.id.map)?.onDestroy()
        super.onDestroyView()
    }

    override fun onLowMemory() {
        view?.findViewById<MapView>(R.id.map)?.onLowMemory()
        super.onLowMemory()
    }

    override fun getLayout(): Int {
        return R.layout.fragment_map
    }
}
