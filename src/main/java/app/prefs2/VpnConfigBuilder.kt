package app.prefs2

import com.velnelin.fastkitty.VPNApplication
import de.blinkt.openvpn.VpnProfile
import de.blinkt.openvpn.core.CIDRIP
import de.blinkt.openvpn.core.Connection

object VpnConfigBuilder {

    fun buildVpnConfig(
        ip: String,
        port: String,
        userName: String,
        password: String,
        gameName: String,
        selectedPackage: String?,
        excludedRoutes: List<String>?,
        mode: Int,
        protocolType: Int?,
        dnsServers: List<String>?,
        config : HashMap<String, String>?

    ): VpnProfile {
        val vp = VpnProfile(gameName)
        vp.clearDefaults()
        vp.mVersion++
        vp.mUsePull = true
        vp.mUseDefaultRoute = true
        vp.mX509AuthType = VpnProfile.X509_VERIFY_TLSREMOTE_RDN
        vp.mAuthenticationType = VpnProfile.TYPE_USERPASS

        vp.config = config;

        val newConnection = Connection()
        newConnection.mServerName = ip
        newConnection.mServerPort = port
        vp.mConnections =
            arrayOf(newConnection)


        // Only protocolType 1 turns UDP off. Null or any other value, such as 0 or 2, sets UDP on
        // both the profile and its single connection.
        if (protocolType == null || protocolType != 1) {
            newConnection.mUseUdp = true
            vp.mUseUdp = true
        } else {
            vp.mUseUdp = false
            newConnection.mUseUdp = false
        }

        vp.mUsername = userName
        vp.mPassword = password
        vp.mCaFilename =
            "[[NAME]]ca.crt[[INLINE]]-----BEGIN CERTIFICATE-----\n" +
                    "MIIDKjCCAhKgAwIBAgIJAIHzrJu7Rc+5MA0GCSqGSIb3DQEBCwUAMBIxEDAOBgNV\n" +
                    "BAMMB2N5amlhc3UwIBcNMjEwMTE1MDkwOTQxWhgPMzAyMDA1MTgwOTA5NDFaMBIx\n" +
                    "EDAOBgNVBAMMB2N5amlhc3UwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIB\n" +
                    "AQDW7rCLvD4RGKIfLeAvVlseXf+Y1ASC1eJuJI54amH0RtUoRattHlnOqcGIrcKB\n" +
                    "hn9JuI3EtH7zEe8whZtbz03Pp2gJaoMTWGoC32eUdccucxOF6mDDMiAaMwgw1RnG\n" +
                    "ylnQGcBLOktNrnTK9mjk77f1DffMPjESn9lWXw+P63wbOewsY7+CXbvRQbRfBhzp\n" +
                    "3zK4IQxpRVYaDk15mqMDtQRAFXIVI9u1QEwooTgY+CKedZbXSErnhcghh+HaN9y1\n" +
                    "rCKZc//ptN7cL3onnp93YuKRGKOl3MR30z6H/Jvwj7cKWfTalDtaFio0xQc9IwfV\n" +
                    "zGFhbADW59dBXXWmEZUR/JXLAgMBAAGjgYAwfjAdBgNVHQ4EFgQU7882l2LsdDTZ\n" +
                    "M47mcLuVgN5C/gcwQgYDVR0jBDswOYAU7882l2LsdDTZM47mcLuVgN5C/gehFqQU\n" +
                    "MBIxEDAOBgNVBAMMB2N5amlhc3WCCQCB86ybu0XPuTAMBgNVHRMEBTADAQH/MAsG\n" +
                    "A1UdDwQEAwIBBjANBgkqhkiG9w0BAQsFAAOCAQEAHw127JeJ7+GgiXwoDdBWR2Xs\n" +
                    "dCExJjMpNvtVolGYoxYnZVY5GYBhIUXQqxT75wliUtojabMS5jpYBhBuLchePi49\n" +
                    "cKHXvoiMv0skq2cr27ppaxkhsQUl2GrhxLd/BWS13EjUrVekpCznUbozl2QVxVA7\n" +
                    "VJor0jLjs2mnWU7RsIjwhTRE1szE6h0/SI96MFOFGNPZ7SixVY+Wv/HftNjwznFr\n" +
                    "y3HURLCh+m+KCbjMgLMZHbsVARAFgQFF8sA5pq4tPy9t3BT2akq4uOGBz4p6XIUM\n" +
                    "FutarXQmGLMISsuI1VGpWidOJ9mbL6ssL5cNBM45zl5+9f6geJk+0IJ5T32mVQ=="+
                    "\n-----END CERTIFICATE-----"
        vp.mCipher = "AES-256-CBC"
        vp.mDataCiphers = "AES-256-CBC"
        vp.mExpectTLSCert = true
        vp.mUseDefaultRoute = false
        vp.mCustomRoutes = CIDRIP("0.0.0.0", 0).toString()

        // The list starts empty, so each appended route is preceded by a space.
        vp.mExcludedRoutes = ""

        // Each filter IP becomes a /32 host exclusion. The first empty entry ends the loop, so any
        // entries after it are ignored.
        for (filterIp in ServerConfigStore.getFilterIps()) {
            if (filterIp.isNotEmpty()) {
                val excludeRoute =
                    CIDRIP(filterIp, 32).toString()
                vp.mExcludedRoutes =
                    vp.mExcludedRoutes + " " + excludeRoute
            } else {
                break
            }
        }


        if (excludedRoutes != null) {
            for (route in excludedRoutes) {
                val parts = route.split("/")
                val ip = parts[0]
                val cidr = parts[1].toInt()
                val excludeRoute = CIDRIP(ip, cidr).toString()
                vp.mExcludedRoutes =
                    vp.mExcludedRoutes + " " + excludeRoute
            }
        }

        // Listed apps are treated as allowed, not disallowed. In mode 1 only this application is
        // added. Otherwise a non-empty selectedPackage is added, and mode 2 also sets
        // isDomesticGame. In any other mode with no package, nothing is added.
        vp.mAllowedAppsVpnAreDisallowed = false
        if (mode == 1) {
            vp.mAllowedAppsVpn.add(VPNApplication.context.packageName)
        } else if (!selectedPackage.isNullOrEmpty()) {
            if (mode == 2) {
                vp.isDomesticGame = true
            }

            vp.mAllowedAppsVpn.add(selectedPackage)
            // Browsers share the tunnel with the selected package; the first empty entry stops the
            // loop.
            for (browserPackage in ServerConfigStore.getFilterBrowsers()) {
                if (browserPackage.isNotEmpty()) {
                    vp.mAllowedAppsVpn.add(browserPackage)
                } else {
                    break
                }
            }
        }

        vp.mPersistTun = true
        vp.mNobind = true
        vp.mUseLzo = true
        vp.mVerb = "4"
        // DNS servers are copied into mDns only when the list is non-empty; a null or empty list
        // leaves mDns unchanged.
        if (dnsServers?.isNotEmpty() == true) {
            vp.mDns = ArrayList(dnsServers)
        }
        return vp
    }
}
