/*
 * Hosts the two bottom-navigation screens in one container. HomeFragment and FinishFragment are
 * added together once, and from then on they are only shown or hidden.
 */
package com.caldelio.tthelper

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.caldelio.tthelper.ui.finish.FinishFragment
import com.caldelio.tthelper.ui.home.HomeFragment
import com.google.android.material.bottomnavigation.BottomNavigationView

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Both screens stay alive and are shown or hidden, so a running download keeps its
        // ViewModel while Finish is open.
        val fm = supportFragmentManager
        // After recreation the fragment manager restores both fragments under their tags, so this
        // reuses them rather than making new ones.
        val home = fm.findFragmentByTag("home") ?: HomeFragment()
        val finish = fm.findFragmentByTag("finish") ?: FinishFragment()
        // Fragments are added only on a fresh start. On recreation the restored ones are already
        // in the container, and adding again would stack second copies.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.main_container, home, "home")
                .add(R.id.main_container, finish, "finish").hide(finish).commit()
        }
        findViewById<BottomNavigationView>(R.id.main_nav).setOnNavigationItemSelectedListener {
            val shown = if (it.itemId == R.id.nav_finish) finish else home
            // Hiding both and then showing one leaves a single screen visible. Any item other than
            // nav_finish shows Home.
            fm.beginTransaction().hide(home).hide(finish).show(shown).commit()
            // Returning true marks the tapped item as selected.
            true
        }
    }
}
