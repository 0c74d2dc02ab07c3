package com.torvabex.app.protectedtools;

/**
 * The logged-in distributor's profile, read only, from Perfil_Distribuidor.php (same answer and
 * screen as the client's).
 */
public class DistribuidorPantallaPerfil extends ClientePantallaPerfil {

    @Override
    protected String script() {
        // Only the script and the home screen differ from the client's profile.
        return "Perfil_Distribuidor.php";
    }

    @Override
    protected Class<?> menuPrincipal() {
        return DistribuidorMenuPrincipalActivity.class;
    }
}
