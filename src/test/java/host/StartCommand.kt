package host

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.time.Duration
import kotlin.system.exitProcess

/**
 * The start command (README "Start"): boots the app in Robolectric with the backend stand-in
 * running, launches the launcher activity, then plays the host's part line by line from standard
 * input (or the file named by -Dscript=...), printing the resumed activity and its visible texts
 * after each line. Not a test: the test command never runs it.
 *
 * Lines: tap <text|id> · switch <label> · type <field id|hint> = <text> · pick <dropdown id|label> = <item> · back · open <uri> · rn-open-link <json> ·
 * rn-call <Module.method> [json array of arguments] · answer <file uri> · allow · deny · push <json> · new-token ·
 * notification <title> · notifications on|off · form-valid true|false · form-answer <json> · idle [seconds] ·
 * advance <seconds> · screen · png <file> · quit. Empty lines and lines starting with # are skipped.
 */
@RunWith(HostRunner::class)
class StartCommand {

    @Test
    fun run() {
        val driver = Driver(System.out)
        driver.startBackend()
        println("backend: ${driver.backend.baseUrl}")
        driver.launch()
        print(driver.screen())
        val script = System.getProperty("script")
        val input = BufferedReader(if (script != null) File(script).reader() else InputStreamReader(System.`in`))
        while (true) {
            val line = input.readLine()?.trim() ?: break
            if (line.isEmpty() || line.startsWith("#")) continue
            println("> $line")
            val command = line.substringBefore(' ')
            val argument = line.substringAfter(' ', "").trim()
            try {
                when (command) {
                    "tap" -> driver.tap(argument)
                    "press" -> driver.press(argument)
                    "switch" -> driver.switch(argument)
                    "link" -> driver.followLink(argument)
                    "scroll" -> driver.scrollTo(argument)
                    "type" -> driver.type(argument.substringBefore('=').trim(), argument.substringAfter('=', "").trim())
                    "pick" -> driver.pick(argument.substringBefore('=').trim(), argument.substringAfter('=', "").trim())
                    "back" -> driver.back()
                    "open" -> driver.open(argument)
                    "rn-open-link" -> driver.openLinkFromReactNative(argument)
                    "rn-call" -> println(driver.callReactNative(argument.substringBefore(' '), argument.substringAfter(' ', "[]")))
                    "network" -> driver.network(argument != "off")
                    "answer" -> driver.answer(android.net.Uri.parse(argument))
                    "push" -> driver.push(argument)
                    "new-token" -> driver.newToken()
                    "allow", "deny" -> driver.answerPermissions(command == "allow")
                    "notification" -> driver.tapNotification(argument)
                    "notifications" -> driver.notifications(argument != "off")
                    "form-valid" -> driver.formValid(argument.toBoolean())
                    "form-answer" -> driver.formAnswer(argument)
                    "idle" -> driver.settle(((argument.toDoubleOrNull() ?: 1.0) * 1000).toLong())
                    "advance" -> driver.advance(Duration.ofMillis(((argument.toDoubleOrNull() ?: 1.0) * 1000).toLong()))
                    "png" -> driver.png(File(argument.ifEmpty { "screen.png" }))
                    "screen" -> Unit
                    "quit" -> break
                    else -> println("unknown command: $command")
                }
            } catch (e: Exception) {
                println("failed: $e")
            }
            print(driver.screen())
        }
        driver.close()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(StartCommand::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
