package com.torvabex.app.protectedtools;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.torvabex.app.protectedtools.Clases.Singleton;

public class ComoEmpezar extends AppCompatActivity {
    ImageView img3DVariable;
    Button btnSiguiente, btnComprar;
    ValueAnimator fadeAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.como_empezar);

        img3DVariable = findViewById(R.id.img3DVariable);
        btnSiguiente = findViewById(R.id.btnSiguiente);

        btnComprar = findViewById(R.id.btnComprarBeacon);

        // The image pulses between 10% and full opacity, one second each way, reversing forever
        // while the screen is open; onDestroy cancels it.
        fadeAnim = ValueAnimator.ofFloat(0.1f, 1.0f);
        fadeAnim.addUpdateListener(valueAnimator -> img3DVariable.setAlpha((float) valueAnimator.getAnimatedValue()));
        fadeAnim.setDuration(1000);
        fadeAnim.setRepeatMode(ValueAnimator.REVERSE);
        fadeAnim.setRepeatCount(ValueAnimator.INFINITE);
        fadeAnim.start();

        //Desde la pantalla de nuevo usuario o no, el siguiente paso es AsignarBluetoothBLE
        btnSiguiente.setOnClickListener(v -> {
            // finish() comes first so this screen is not left on the back stack.
            if (Singleton.getInstance().getDesdeNuevoUsuario()) {
                Intent intent = new Intent(ComoEmpezar.this, AsignarBluetoothBLE.class);
                finish();
                startActivity(intent);
            } else {
                Intent intent = new Intent(ComoEmpezar.this, AsignarBluetoothBLE.class);
                finish();
                startActivity(intent);
            }
        });

        btnComprar.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://tienda.example/categoria-producto/modelos/modelo-pro/"))));
    }

    @Override
    protected void onDestroy() {
        fadeAnim.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Coming from the new-user flow, back only closes this screen; otherwise the main client
        // menu is opened in its place.
        if (!Singleton.getInstance().getDesdeNuevoUsuario()) {
            Intent intent = new Intent(this, ClienteMenuPrincipal.class);
            finish();
            startActivity(intent);
        }
        super.onBackPressed();
    }
}
